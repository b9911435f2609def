// Stand-in for the game's Axis: makes a rotation about a fixed axis as a JOML quaternion.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {

    // Turns about the positive Y axis (YP).
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);

    // Returns the quaternion turning by the angle in radians about this axis (rotation).
    Quaternionf m_252961_(float radians);
}
