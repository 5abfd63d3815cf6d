package com.lanvelia.fruitpoker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds the card pool, a five-slot hand keyed 1 to 5, the held flags and the payout table.
 */
public class Deck {
    public static String[] cardList = {
            "bar",
            "bell",
            "melon",
            "plum",
            "lemon",
            "cherry",
            "diamond",
            "joker",
    };
    public List<Card> cards = new ArrayList<>();
    public Map<Integer, Card> currentHand = new HashMap<>();
    public Map<Integer, Boolean> heldCards = new HashMap<>();

    public Deck(){
        for(int i=1; i < 6; i++){
            heldCards.put(i, false);
            currentHand.put(i, null);
        }
        // winMap is initialized before this body runs, though it is declared below. Payouts by
        // kind and match count: three bars pay 20, five bars pay 1000. Lemon, plum and cherry
        // share one inner map, and melon and bell share another, so editing one changes the others
        // too. Diamond and joker have no entry.
        HashMap<Integer, Integer> newmap1 = new HashMap<Integer, Integer>();
        newmap1.put(3, 2);
        newmap1.put(4, 10);
        newmap1.put(5, 50);
        winMap.put("lemon", newmap1);
        winMap.put("plum", newmap1);
        winMap.put("cherry", newmap1);
        HashMap<Integer, Integer> newmap2 = new HashMap<Integer, Integer>();
        newmap2.put(3, 5);
        newmap2.put(4, 25);
        newmap2.put(5, 100);
        winMap.put("melon", newmap2);
        winMap.put("bell", newmap2);
        HashMap<Integer, Integer> newmap3 = new HashMap<Integer, Integer>();
        newmap3.put(3, 20);
        newmap3.put(4, 50);
        newmap3.put(5, 1000);
        winMap.put("bar", newmap3);
    }
    public Map<String, HashMap<Integer, Integer>> winMap = new HashMap<>();
    public int turn = 1;
    public boolean holdable = false;

    public boolean hasHeldCard(){
        for(int i = 1; i < 6; i++){
            // Unboxing assumes keys 1 to 5 exist, as the constructor sets them.
            if(heldCards.get(i) == true) return true;
        }
        return false;
    }
    /**
     * Builds a fresh deck with max copies of each kind, 11+16+16+19+19+12+57+1 = 151 cards, then
     * shuffles with a time-based seed.
     */
    public void shuffle(){
        cards = new ArrayList<>();
        for(int i = 0; i < cardList.length; i++) {
            Card c = new Card(cardList[i]);
            for(int j = 0; j < c.max; j++){
                cards.add(new Card(cardList[i]));
            }
        }
        long seed = System.nanoTime();
        Collections.shuffle(cards, new Random(seed));
    }
}
