package app.billing.controller;

import app.component.store.BillingManager;

/**
 * The screen that lists the products; its rows buy through this manager.
 */
public interface BillingController {

    BillingManager getManager();
}
