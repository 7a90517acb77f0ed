// Stand-in for the com.leo.base app framework (not served anywhere): a reply that asks for a new login.
package com.leo.base.exception;

public class LLoginException extends Exception {
}
