/*
 * Abstract base for rule nodes; it adds nothing to RuleNode itself.
 */
package com.apptimize;

abstract class DescendantRule implements RuleNode {
}
