// Stand-in for the ironSource SDK's full-screen ad activity: it shows the served creative of the ad that started it.
package com.jronsource.sdk.controller;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

/** Opened on display, a tap is a click, complete after the play time, closed when it goes. */
public class ControllerActivity extends CreativeActivity<ControllerActivity.Shown> {
    /** What the shown ad tells its listeners. */
    public interface Shown {
        CreativePage page();

        void opened();

        void clicked();

        void completed();

        void closed();
    }

    @Override
    protected CreativePage page(Shown ad) {
        return ad.page();
    }

    @Override
    protected void shown(Shown ad) {
        ad.opened();
    }

    @Override
    protected void clicked(Shown ad) {
        ad.clicked();
    }

    @Override
    protected void completed(Shown ad) {
        ad.completed();
    }

    @Override
    protected void closed(Shown ad) {
        ad.closed();
    }
}
