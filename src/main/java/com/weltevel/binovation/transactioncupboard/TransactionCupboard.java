/*
 * Cupboard subclass that adds nothing beyond calling Cupboard's no-argument constructor.
 */
package com.weltevel.binovation.transactioncupboard;

import nl.qbusict.cupboard.Cupboard;

public class TransactionCupboard extends Cupboard {
    public TransactionCupboard() {
        super();
    };
}
