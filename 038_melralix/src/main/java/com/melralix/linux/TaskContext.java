package com.melralix.linux;

/**
 * The context of one turn of the control queue, handed to each task that the turn runs.
 */
public class TaskContext {
}
