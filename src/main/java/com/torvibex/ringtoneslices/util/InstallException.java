/*
 * Checked exception that BinaryInstaller treats as a failed install without logging it.
 */
package com.torvibex.ringtoneslices.util;

public final class InstallException extends Exception {
}
