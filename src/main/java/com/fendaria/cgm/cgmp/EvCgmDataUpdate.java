/*
 * Has no fields, so a data-update callback receives only the notification itself.
 */
package com.fendaria.cgm.cgmp;

public class EvCgmDataUpdate {
}
