// Stand-in for the Fyber marketplace SDK's full-screen unit controller: the spot's ad unit, available until shown.
package com.gzber.inneractive.sdk.external;

public class InneractiveFullscreenUnitController {
    private final String unitId;
    private boolean available = true;

    InneractiveFullscreenUnitController(String unitId) {
        this.unitId = unitId;
    }

    public boolean isAvailable() {
        return available;
    }

    void shown() {
        available = false;
    }
}
