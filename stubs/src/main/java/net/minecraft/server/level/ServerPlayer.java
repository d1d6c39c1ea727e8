// Stand-in for the game's ServerPlayer: the server's player, its messages, permission and actions.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;

public class ServerPlayer extends Player {

    private final MinecraftServer server;
    private final int permissionLevel;
    /** Host: this player's client copy, which synced attachments reach. */
    public LocalPlayer client;
    /** Host: every message shown to this player, with its formats (the console prints only the text). */
    public final List<Component> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name, int permissionLevel) {
        super(level, uuid, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** Shown on this player's client: a chat line, or the action-bar line. */
    public void sendSystemMessage(Component message, boolean overlay) {
        received.add(message);
        Main.show((overlay ? "[ACTION BAR] " : "[CHAT] ") + message.getString());
    }

    @Override
    protected <A> void onAttachmentSet(AttachmentType<A> type, A value) {
        if (client == null || value == null || type.syncCodec() == null || !type.syncPredicate().test(this, this)) return;
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        type.syncCodec().encode(out, value);
        byte[] bytes = out.toByteArray();
        LocalPlayer target = client;
        server.sendToClient(() -> target.setAttached(type, type.syncCodec().decode(new RegistryFriendlyByteBuf(bytes))));
    }

    /**
     * Host: breaks the block as this player: pops its drops (none in creative mode or without the
     * right tool), removes it, then fires AFTER.
     */
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() == Blocks.AIR) return false;
        if (!isCreative() && hasCorrectToolForDrops(state)) {
            for (ItemStack drop : Block.getDrops(state, level, pos, null, this, getMainHandItem())) {
                Block.popResource(level, pos, drop);
            }
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, this, pos, state, null);
        return true;
    }

    /** Host: fires the attack callback, then hurts the target by this player's attack damage. */
    public void attack(Entity target) {
        InteractionResult result = AttackEntityCallback.EVENT.invoker()
                .interact(this, level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
        if (result == InteractionResult.PASS && target instanceof LivingEntity living) {
            living.hurtServer(level(), damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    @Override
    protected void die(ServerLevel level) {
        server.respawn(this);
    }
}
