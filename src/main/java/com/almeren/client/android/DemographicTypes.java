/*
 * Groups demographic enums that are kept outside Demographic; its only member is Gender, with
 * UNSPECIFIED as its first constant.
 */
package com.almeren.client.android;

/**
 * Enums of the demographic profile that stand outside Demographic.
 */
class DemographicTypes {

    /**
     * Same naming rule as Demographic.RelationshipStatus.
     */
    public static enum Gender {
        UNSPECIFIED,
        MALE,
        FEMALE;

    }
}
