/*
 * Holds no fields or methods; it is an empty class.
 */
package com.renlarex.ip.dialog;

public class CloudDialog {

}
