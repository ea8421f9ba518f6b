/*
 * Maps each LoadingLayout.LoadingResult constant's ordinal to a small case number, so a switch can
 * branch on a number read from a table. Both tables are sized to the enum and filled once in the
 * static block.
 */
package com.quasalix.core.ui.widget;

/**
 * Ordinal lookup tables for switches over {@link LoadingLayout.LoadingResult}
 */
public final class LoadingResultSwitchMap {

    /**
     * Sized from values().length, so every constant's ordinal is a valid index. Slots that are
     * never assigned keep the array default of 0.
     */
    public static final int[] $SwitchMap$com$quasalix$core$ui$widget$LoadingLayout$LoadingResult = new int[LoadingLayout.LoadingResult.values().length];
    public static final int[] $SwitchMap$com$quasalix$core$ui$widget$LoadingLayout$LoadingResult$;

    static {
        // Whatever ordinal None has, its slot holds 1. Error holds 2, Network 3 and Success 4.
        $SwitchMap$com$quasalix$core$ui$widget$LoadingLayout$LoadingResult[LoadingLayout.LoadingResult.None.ordinal()] = 1;
        $SwitchMap$com$quasalix$core$ui$widget$LoadingLayout$LoadingResult[LoadingLayout.LoadingResult.Error.ordinal()] = 2;
        $SwitchMap$com$quasalix$core$ui$widget$LoadingLayout$LoadingResult[LoadingLayout.LoadingResult.Network.ordinal()] = 3;
        $SwitchMap$com$quasalix$core$ui$widget$LoadingLayout$LoadingResult[LoadingLayout.LoadingResult.Success.ordinal()] = 4;
        // The second table leaves Success out, so its slot stays 0, a value no assigned case uses.
        $SwitchMap$com$quasalix$core$ui$widget$LoadingLayout$LoadingResult$ = new int[LoadingLayout.LoadingResult.values().length];
        $SwitchMap$com$quasalix$core$ui$widget$LoadingLayout$LoadingResult$[LoadingLayout.LoadingResult.None.ordinal()] = 1;
        $SwitchMap$com$quasalix$core$ui$widget$LoadingLayout$LoadingResult$[LoadingLayout.LoadingResult.Error.ordinal()] = 2;
        $SwitchMap$com$quasalix$core$ui$widget$LoadingLayout$LoadingResult$[LoadingLayout.LoadingResult.Network.ordinal()] = 3;
    }
}
