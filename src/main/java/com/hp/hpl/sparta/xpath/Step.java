/*
 * Pairs a NodeTest with a BooleanExpr and prints them back to back in toString; a() reports d,
 * which the only constructor sets to false.
 */
package com.hp.hpl.sparta.xpath;

public class Step {

    public Step( NodeTest nodeTest, BooleanExpr booleanExpr ) {
        this.b = nodeTest;
        this.c = booleanExpr;
        this.d = false;
    }

    public boolean a() {
        return d;
    }

    public String toString() {
        return b.toString() + c.toString();
    }

    public static Step a = new Step( ThisNodeTest.a, TrueExpr.a );
    public final boolean d;

    public final NodeTest b;
    public final BooleanExpr c;
}
