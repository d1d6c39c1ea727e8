// Stand-in for the Galrilix core's client addon entrypoint ("galrilix_client" in an addon's fabric.mod.json).
package com.galrilix.core.client.addon;

public interface GalrilixClientAddon {

    void onGalrilixClientInit();
}
