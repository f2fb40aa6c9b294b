package com.weltatia.ks.entity;

import com.weltatia.ks.utils.EvaluateLogic;

import java.io.Serializable;

/**
 * One line of the program. Enabled is the user's on/off switch; subscribed tells whether the
 * command is in the account's enabled list; deprecated marks a line that no longer parses.
 */
public class LogicObj implements Serializable {
    /**
     * Not final, so an edited line keeps its object; getName and getType follow the new text.
     */
    private String command;
    private final String group;
    /**
     * A new line starts enabled but with subscribed false, so it counts as skipped and not active
     * until setSubscribed(true).
     */
    private boolean enabled = true;
    private boolean subscribed;
    private boolean deprecated;
    private boolean selected;
    /**
     * Final and true, so isCompatible always returns true.
     */
    private final boolean compatible = true;

    public LogicObj(String command, String group) {
        this.command = command;
        this.group = group;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getGroup() {
        return group;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The line may run: its command is in the account's list and still parses. */
    public boolean isActive() {
        // Ignores enabled: a switched-off line can still be active.
        return subscribed && !deprecated;
    }

    /** The line's command is unknown. */
    public boolean isMissing() {
        return deprecated;
    }

    /**
     * Always the inverse of isMissing.
     */
    public boolean isComplete() {
        return !deprecated;
    }

    /** Skipped when run, as the account does not include the command. */
    public boolean isSkipped() {
        return !subscribed;
    }

    public boolean isCompatible() {
        return compatible;
    }

    /** The command key, such as "goto" or "controller_read". */
    public String getName() {
        // Computed from the current command on each call, never cached.
        return EvaluateLogic.getCommandKey(command);
    }

    /** The whole parsed form of the line, such as "value_modify,Value1,,,7". */
    public String getType() {
        return EvaluateLogic.toCommandString(command);
    }
}
