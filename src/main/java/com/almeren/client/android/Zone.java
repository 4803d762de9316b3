/*
 * A three-way classification of the device's area; UNKNOWN is also what AgentZoneProvider returns
 * before any zone is saved.
 */
package com.almeren.client.android;

/**
 * The kind of area that ZoneAnalyzer finds the device in.
 */
enum Zone {
    COMMERCIAL,
    RESIDENTIAL,
    UNKNOWN
}
