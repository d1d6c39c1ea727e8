// Stand-in for the game's RandomSource: a seedable random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * Only three of the game's methods exist here.
 */
public interface RandomSource {

    double nextDouble();

    int nextInt(int bound);

    void setSeed(long seed);

    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public void setSeed(long newSeed) {
                random.setSeed(newSeed);
            }
        };
    }
}
