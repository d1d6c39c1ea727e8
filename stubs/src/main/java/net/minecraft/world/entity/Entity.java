// Stand-in for the game's Entity: identity, position, level, random source and attached data.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;

public abstract class Entity {

    private final UUID uuid;
    private final Level level;
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private double x;
    private double y;
    private double z;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Null until set. */
    @SuppressWarnings("unchecked")
    public <A> A getAttached(AttachmentType<A> type) {
        return (A) attachments.get(type);
    }

    /** Stores the value (null removes it) and returns the one it replaced. */
    @SuppressWarnings("unchecked")
    public <A> A setAttached(AttachmentType<A> type, A value) {
        A previous = (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
        onAttachmentSet(type, value);
        return previous;
    }

    /** Host: called after every setAttached, so a server player can sync it. */
    protected <A> void onAttachmentSet(AttachmentType<A> type, A value) {
    }

    /** Host: the persistent attachments, each encoded through its codec, by id. */
    public Map<String, Object> saveAttachments() {
        Map<String, Object> saved = new LinkedHashMap<>();
        for (AttachmentType<?> type : AttachmentRegistry.all()) {
            save(saved, type);
        }
        return saved;
    }

    private <A> void save(Map<String, Object> saved, AttachmentType<A> type) {
        A value = getAttached(type);
        if (type.persistenceCodec() != null && value != null) {
            saved.put(type.identifier().toString(), type.persistenceCodec().encode(value));
        }
    }

    /** Host: reads back what saveAttachments wrote. */
    public void loadAttachments(Map<String, Object> saved) {
        for (AttachmentType<?> type : AttachmentRegistry.all()) {
            load(saved, type);
        }
    }

    private <A> void load(Map<String, Object> saved, AttachmentType<A> type) {
        Object tree = saved.get(type.identifier().toString());
        if (type.persistenceCodec() != null && tree != null) {
            setAttached(type, type.persistenceCodec().decode(tree));
        }
    }

    /** Host: moves the attachments marked copy-on-death from the dead entity to this one. */
    public void copyAttachmentsOnDeath(Entity dead) {
        for (AttachmentType<?> type : AttachmentRegistry.all()) {
            copy(dead, type);
        }
    }

    private <A> void copy(Entity dead, AttachmentType<A> type) {
        A value = dead.getAttached(type);
        if (type.copyOnDeath() && value != null) setAttached(type, value);
    }
}
