/*
 * Stand-in for the Fire home screen SDK's HeroWidget, which is not rebuilt here: the kind of
 * widget that HomeManager takes.
 */
package com.amazon.device.home;

public abstract class HeroWidget {
}
