/*
 * Stand-in for the Baidu location SDK's BDLocation, which no registry serves here:
 * one located place.
 */
package com.baidu.location;

public class BDLocation {
}
