/*
 * Maps an integer movie type code to one of three constants, each pairing the code with a raw
 * resource id. Lookups fall back to UNKNOWN, whose code and resource id are both 0, when no
 * constant matches.
 */
package com.renralia.joshige.anidol.util;

import com.renralia.joshige.anidol.R;

/**
 * 動画種別
 */
public enum MovieType {
    // タイプ判定
    UNKNOWN(0, 0),
    OPENING_MOVIE(1, R.raw.opmv),
    ENDING_MOVIE(2, R.raw.edmv),
;

    private final int type;
    private final int movieResourceId;

    private MovieType(final int type, final int movieResourceId) {
        this.type = type;
        this.movieResourceId = movieResourceId;
    }
    /**
     * Scans values() in order. For example, type 2 returns ENDING_MOVIE, and type 7 matches
     * nothing and returns UNKNOWN.
     */
    private static final MovieType toEnum(int type) {
        for (MovieType movieType: MovieType.values()) {
            if(movieType.type == type)
                return movieType;
        }
        return MovieType.UNKNOWN;
    }
    /**
     * Any positive code passes, even one with no matching constant such as 5, while 0 and
     * negatives fail.
     */
    private static final boolean checkType(int type) {
        if(type > 0)
            return true;
        else
            return false;
    }

    public int typeId() {
        return this.type;
    }
    public int resourceId() {
        return this.movieResourceId;
    }

    // 種別チェック
    public static final boolean checkMovieType(int type) {
        return checkType(type);
    }
    // 種別取得
    public static final int getTypeId(int type) {
        return toEnum(type).type;
    }
    // リソースID取得
    public static final int getMovieResourceId(int type) {
        return toEnum(type).movieResourceId;
    }
}
