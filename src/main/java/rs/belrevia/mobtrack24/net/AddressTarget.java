/*
 * Pairs one request key with the view it was issued for.
 */
package rs.belrevia.mobtrack24.net;

import android.widget.TextView;

public class AddressTarget {
    public String address;
    public TextView view;

    public AddressTarget(AddressLoader addressLoader, String address, TextView textView) {
        this.address = address;
        view = textView;
    }
}
