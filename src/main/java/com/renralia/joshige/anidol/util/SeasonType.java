/*
 * Maps an integer season code to a constant that carries a name prefix string and a colour code.
 * There is only one constant, FIRST_SEASON, and it is also the fallback, so every lookup returns
 * its values.
 */
package com.renralia.joshige.anidol.util;

/**
 * シーズン種別
 */
public enum SeasonType {
    // タイプ判定
    FIRST_SEASON(1, "first_season_", "#ffffff"),
;

    private final int type;
    private final String typeStr;
    private final String color;

    private SeasonType(final int type, final String typeStr, final String color) {
        this.type = type;
        this.typeStr = typeStr;
        this.color = color;
    }
    /**
     * Codes with no match fall back to FIRST_SEASON. For example, getType(3) returns 1, not 3.
     */
    private static final SeasonType toEnum(int type) {
        for (SeasonType seasonType: SeasonType.values()) {
            if(seasonType.type == type)
                return seasonType;
        }
        return SeasonType.FIRST_SEASON;
    }

    public int getType() {
        return this.type;
    }

    // シーズン判定
    public static final int getType(int seasonType) {
        return toEnum(seasonType).type;
    }

    // シーズン文字列取得
    public static final String getTypeStr(int seasonType) {
        return toEnum(seasonType).typeStr;
    }

    // 色取得
    public static final String getColor(int seasonType) {
        return toEnum(seasonType).color;
    }
}
