package com.dorravia.walkquestlib.questdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Spreads the positions of the non-whitespace characters of a string over a number of buckets,
 * in a bucket order shuffled with a seed taken from the string and the bucket count.
 */
public final class IndexDistributor {

    public final ArrayList<List<Integer>> buckets;

    public IndexDistributor(int quantity, String sequence) {
        ArrayList buckets = new ArrayList();
        ArrayList indexes = new ArrayList();
        for (int i = 0; i < quantity; i++) {
            indexes.add(i);
            buckets.add(new ArrayList());
        }
        // The string hash fills the high 32 bits and the quantity the low bits, so the same string
        // and count always give the same layout.
        long seed = (long) sequence.hashCode() << 32 | quantity;
        Random rnd = new Random(seed);
        Collections.shuffle(indexes, rnd);
        int counter = 0;
        for (int i = 0; i < sequence.length(); i++) {
            char chr = sequence.charAt(i);
            if (Character.isWhitespace(chr)) continue;
            int curBucket = (int) indexes.get(counter);
            // Round robin over the shuffled order. With order [2,0,1], characters 0..3 go to
            // buckets 2,0,1,2. The string needs a quantity of at least 1 if it has non-whitespace
            // characters.
            counter = counter == quantity - 1 ? 0 : counter + 1;
            ((List) buckets.get(curBucket)).add(i);
        }
        this.buckets = buckets;
    }

}
