/*
 * Background step of an address lookup: fetch, cache, then post the view update to the loader's
 * handler.
 */
package rs.belrevia.mobtrack24.net;

class AddressFetchTask implements Runnable {
    final AddressLoader loader;
    AddressTarget target;

    AddressFetchTask(AddressLoader addressLoader, AddressTarget addressTarget) {
        loader = addressLoader;
        target = addressTarget;
    }

    @Override
    public void run() {
        try {
            // Skips the network call if the view was rebound before this task started.
            if (AddressLoader.isStale(loader, target)) {
                return;
            }
            String address = AddressLoader.requestAddress(loader, target.address);
            // The result is cached even when it is null or the view has moved on.
            loader.addressCache.put(target.address, address);
            // Checked again because the request can take long enough for the view to be rebound.
            if (AddressLoader.isStale(loader, target)) {
                return;
            }
            AddressUpdateTask updateTask = new AddressUpdateTask(loader, address, target);
            loader.handler.post(updateTask);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
