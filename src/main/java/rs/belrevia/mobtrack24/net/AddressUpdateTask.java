/*
 * Final step of an address lookup, run on the handler's thread, so only it touches the view.
 */
package rs.belrevia.mobtrack24.net;

class AddressUpdateTask implements Runnable {
    final AddressLoader loader;
    String address;
    AddressTarget target;

    AddressUpdateTask(AddressLoader addressLoader, String address, AddressTarget addressTarget) {
        loader = addressLoader;
        this.address = address;
        target = addressTarget;
    }

    @Override
    public void run() {
        // The view can be rebound between posting and running, so staleness is checked a last
        // time.
        if (AddressLoader.isStale(loader, target)) {
            return;
        }
        if (address != null) {
            target.view.setText(address);
        } else {
            // "x" marks a failed lookup; an empty result just clears the text.
            target.view.setText("x");
        }
    }
}
