package unnamed;

public interface CompletionListener {
    /**
     * Called once the interstitial ad is done, shown or not.
     */
    public void onComplete();
}
