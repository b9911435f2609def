// Stand-in for the game's Entity: identity, name, level, position and rotation.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    protected final UUID uuid;
    protected final String name;
    protected Level level;
    public double x;
    public double y;
    public double z;
    protected float yRot;
    protected float xRot;

    protected Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    public Component m_7755_() { return Component.m_237113_(name); }
    /**
     * The game's Entity gives its UUID string here; only its Player gives the name.
     */
    public String m_6302_() { return name; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }

    public boolean m_20310_(int level) {
        return false;
    }
}
