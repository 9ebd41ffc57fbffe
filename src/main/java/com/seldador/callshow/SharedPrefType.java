/*
 * Type tag passed with a key to PhoneApplication.getSetting.
 */
package com.seldador.callshow;

public enum SharedPrefType
{
  SP_TYPE_INT, SP_TYPE_STR, SP_TYPE_BOO;
}
