/*
 * Five named colour constants with no fields or behaviour.
 */
package com.tools.netgel.wifile.utils.color;

public enum Color {
    Yellow,
    Orange,
    Red,
    Green,
    Blue
}
