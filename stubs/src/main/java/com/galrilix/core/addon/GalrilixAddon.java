// Stand-in for the Galrilix core's addon entrypoint ("galrilix" in an addon's fabric.mod.json).
package com.galrilix.core.addon;

public interface GalrilixAddon {

    void onGalrilixInit();
}
