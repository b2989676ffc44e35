package net.bralelor.Interfaces;

/**
 * Called from AsyncTask after deleting a whitelisted domain
 */
public interface OnDeleteDomainInterface {
    /**
     * Receives the list position given to the task, after an insert as well as a delete.
     */
    public void onDeleteDomainInterface(int position);
}
