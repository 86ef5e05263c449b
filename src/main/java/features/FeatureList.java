package features;

import java.util.Collections;
import java.util.List;

// The place sources that only the pro version shows in clear: 9 is the nearby search
public final class FeatureList {
    public static final List<Integer> proFeatures = Collections.singletonList(9);
}
