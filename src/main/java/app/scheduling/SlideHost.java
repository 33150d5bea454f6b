package app.scheduling;

/**
 * The screen that owns a SlideAdapter; SlideClickListener casts it back to QiblaFragment.
 */
public interface SlideHost {
}
