// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.bluetooth_connect.bean;

/** A link error, as the Bluetooth callbacks carry it (the project only names the type). */
public class ErrorInfo {
}
