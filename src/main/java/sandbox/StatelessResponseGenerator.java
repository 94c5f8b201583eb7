/*
 * Keeps a fixed distance function and selector plus a replaceable transaction library; subclasses
 * implement the ResponseGenerator methods.
 */
package sandbox;

abstract class StatelessResponseGenerator implements ResponseGenerator {

    private final DistanceF distf;
    private final Selector selector;

    /**
     * Null until setTransactionLibrary is called.
     */
    private TransactionLibrary translib;

    public StatelessResponseGenerator(DistanceF df, Selector sel) {
        this.distf = df;
        this.selector = sel;
    }

    public void setTransactionLibrary(TransactionLibrary tl) {
        this.translib = tl;
    }

}
