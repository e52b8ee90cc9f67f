/*
 * Callbacks for a Home press and a Home long press.
 */
package unnamed;

public interface HomeKeyListener {
    public void onHomePressed();

    public void onHomeLongPressed();
}
