/*
 * Builds and shuffles the card pool and tracks a five-slot hand. Slots 1 to 5 in currentHand and
 * heldCards start empty and not held. winMap maps a kind to values for 3, 4 or 5 matching cards.
 * shuffle rebuilds cards from cardList, using each kind's Card.max as its copy count.
 */
package com.lanvelia.fruitpoker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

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
    /**
     * Hand slots are keyed 1 to 5, not from 0.
     */
    public Map<Integer, Card> currentHand = new HashMap<>();
    public Map<Integer, Boolean> heldCards = new HashMap<>();

    public Deck(){
        for(int i=1; i < 6; i++){
            heldCards.put(i, false);
            currentHand.put(i, null);
        }
        // lemon, plum and cherry share this one map object, so a change made through any of them
        // shows for all three.
        HashMap<Integer, Integer> lowPayouts = new HashMap<Integer, Integer>();
        lowPayouts.put(3, 2);
        lowPayouts.put(4, 10);
        lowPayouts.put(5, 50);
        winMap.put("lemon", lowPayouts);
        winMap.put("plum", lowPayouts);
        winMap.put("cherry", lowPayouts);
        HashMap<Integer, Integer> middlePayouts = new HashMap<Integer, Integer>();
        middlePayouts.put(3, 5);
        middlePayouts.put(4, 25);
        middlePayouts.put(5, 100);
        winMap.put("melon", middlePayouts);
        winMap.put("bell", middlePayouts);
        HashMap<Integer, Integer> barPayouts = new HashMap<Integer, Integer>();
        barPayouts.put(3, 20);
        barPayouts.put(4, 50);
        barPayouts.put(5, 1000);
        winMap.put("bar", barPayouts);
    }
    /**
     * Field initializers run before the constructor body, so winMap exists when the constructor
     * fills it.
     */
    public Map<String, HashMap<Integer, Integer>> winMap = new HashMap<>();
    public int turn = 1;
    public boolean holdable = false;

    public boolean hasHeldCard(){
        for(int i = 1; i < 6; i++){
            // Each of keys 1 to 5 must be present; a missing key would unbox null and throw.
            if(heldCards.get(i) == true) return true;
        }
        return false;
    }
    /**
     * The pool is 11+16+16+19+19+12+57+1 = 171 cards, in a new order seeded from System.nanoTime
     * on each call.
     */
    public void shuffle(){
        cards = new ArrayList<>();
        for(int i = 0; i < cardList.length; i++) {
            // This instance is read only for its max, and a fresh Card is added for each copy.
            Card c = new Card(cardList[i]);
            for(int j = 0; j < c.max; j++){
                cards.add(new Card(cardList[i]));
            }
        }
        long seed = System.nanoTime();
        Collections.shuffle(cards, new Random(seed));
    }
}
