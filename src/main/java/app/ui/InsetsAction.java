package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs after the window insets of a view were applied to it. The kind names the view: 1 the
 * details screen, 3 and 4 the report screens, 6 the add-on and settings lists, 7 and 8 the map
 * buttons. None of them needs more than the new padding or margins.
 */
public final class InsetsAction implements Function0<Unit> {
    public final int kind;

    public InsetsAction(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
