// Stand-in for the Bigo Ads SDK's video controller of a native video ad.
package sg.bigo.ads.api;

public class VideoController {
    private final String videoUrl;

    VideoController(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
