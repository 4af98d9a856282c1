package com.taltabex.common;

/**
 * The three states of the community's toggle buttons: off, a request under way, and on.
 */
public class Tristate {
    public enum State { Normal, Waiting, Checked }
}
