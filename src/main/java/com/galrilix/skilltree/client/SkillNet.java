/*
 * Wraps each skill-tree request in a SkillPayloads record and sends it through Fabric's client
 * play networking.
 */
package com.galrilix.skilltree.client;

import com.galrilix.skilltree.net.SkillPayloads;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Client -> server messages for skill-tree edits. */
public final class SkillNet {
    /**
     * Holds only static senders, so the private constructor blocks instances.
     */
    private SkillNet() {}

    public static void spendPoint(String skillId) {
        ClientPlayNetworking.send(new SkillPayloads.SpendPoint(skillId));
    }

    public static void respec() {
        ClientPlayNetworking.send(new SkillPayloads.Respec());
    }
}
