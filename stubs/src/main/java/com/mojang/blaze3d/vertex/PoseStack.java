// Stand-in for the game's PoseStack: a stack of transformation matrices (JOML Matrix4f) that
// renderers push, transform and pop while they draw.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {

    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f()));
    }

    // Puts a copy of the current matrix on top of the stack (pushPose).
    public void m_85836_() {
        poses.addLast(new Pose(new Matrix4f(poses.getLast().pose)));
    }

    // Drops the top matrix, going back to the one current at the matching push (popPose).
    public void m_85849_() {
        // Throws with only the base entry left; the game's popPose removes it without this check.
        if (poses.size() <= 1) {
            throw new IllegalStateException("PoseStack popped more often than pushed");
        }
        poses.removeLast();
    }

    // Returns the current entry (last).
    public Pose m_85850_() {
        return poses.getLast();
    }

    // Moves the current matrix by a double offset (translate).
    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    // Moves the current matrix by a float offset (translate).
    public void m_252880_(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    // Scales the current matrix along each axis (scale).
    public void m_85841_(float x, float y, float z) {
        poses.getLast().pose.scale(x, y, z);
    }

    // Rotates the current matrix by the quaternion (mulPose).
    public void m_252781_(Quaternionf rotation) {
        poses.getLast().pose.rotate(rotation);
    }

    // One entry of the stack, holding its matrix.
    public static final class Pose {

        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        // Returns the entry's matrix (pose).
        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
