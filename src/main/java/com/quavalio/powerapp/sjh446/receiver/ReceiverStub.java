/*
 * An empty package-private class with no fields or methods.
 */
package com.quavalio.powerapp.sjh446.receiver;

class ReceiverStub {
}
