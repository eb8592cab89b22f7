/*
 * Empty final class with no members.
 */
package com.torvibex.core.util;

@SuppressWarnings("unused")
public final class Stub {
}
