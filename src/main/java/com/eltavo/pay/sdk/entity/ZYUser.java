package com.eltavo.pay.sdk.entity;

/**
 * The pay SDK's own user record; nothing is kept in it yet.
 */
public class ZYUser {
}
