/*
 * Describes one symbol by its kind, the number of copies a deck gets (max) and a rank (value);
 * isHigh tells whether the kind is listed in highCards.
 */
package com.lanvelia.fruitpoker;

import java.util.Arrays;

public class Card {
    /**
     * cherry and diamond are not in this list, so isHigh is false for them.
     */
    public static String[] highCards = {
        "bar",
        "bell",
        "melon",
        "plum",
        "lemon",
        "joker",
    };
    public int max;
    public String kind;
    /**
     * Matching uses ==, which compares references; any kind not matched keeps max and value at 0,
     * so Deck.shuffle would add no copies of it.
     */
    public Card(String type){
        kind = type;
        if(type == "bar") {
            max = 11;
            value = 6;
        }
        else if(type == "bell") {
            max = 16;
            value = 5;
        }
        else if(type == "cherry") {
            max = 12;
            value = 1;
        }
        else if(type == "joker") {
            max = 1;
            value = 0;
        }
        else if(type == "lemon") {
            max = 19;
            value = 2;
        }
        else if(type == "melon") {
            max = 16;
            value = 4;
        }
        else if(type == "plum") {
            max = 19;
            value = 3;
        }
        else if(type == "diamond") {
            max = 57;
            value = 0;
        }
    }

    public int value;

    /**
     * Wraps the array in a list and checks it with equals, so "joker" gives true and "cherry"
     * gives false.
     */
    public Boolean isHigh(){
        return Arrays.asList(highCards).contains(this.kind);
    }

}
