/*
 * Abstract rule-tree node type that declares no members of its own.
 */
package com.apptimize;

abstract class Variant implements RuleNode {
}
