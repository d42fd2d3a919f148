package unnamed;

import com.talvitec.model.core2.Document;

/**
 *  Transactions
 */
public abstract class Transaction extends ValueHolder {
    public Document document;
    public boolean committed;

    public Transaction(Document document) {
        this.document = document;
        committed = false;
    }

    //Register this transaction with the document
    public void register() {
        document.register(this);
    }

    //Subclasses must implement by storing data.
    public abstract void doUndo();

    public abstract void doRedo();

    public abstract void doCancel();

    //Only has an effect until committed
    public final void cancel() {
        // The assert only runs with assertions enabled; otherwise doCancel still runs after
        // commit.
        assert (!committed) : "Cannot cancel committed transaction";
        doCancel();
    }

    //Commit the transaction to the document.  When committed the first
    // time, no action is performed.
    public final void commit() {
        // The first commit only marks the transaction. Since undo never clears the flag, every
        // later commit re-applies it through doRedo.
        if (!committed) {
            committed = true;
        } else {
            doRedo();
        }
    }

    //Undo this transaction object.
    public final void undo() {
        assert (committed) : "Cannot undo uncommitted transaction";
        doUndo();
    }
}
