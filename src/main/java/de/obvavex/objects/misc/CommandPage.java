/*
 * Holds one page of command listings as a list of name and description pairs, with no formatting
 * or lookup of its own.
 */
package de.obvavex.objects.misc;

import java.util.ArrayList;
import java.util.List;

public class CommandPage {
    /**
     * The constructor replaces this empty list with its argument, stored by reference.
     */
    List<CommandInfo> commandInfos = new ArrayList<>();

    public List<CommandInfo> getCommandInfos() {
        return commandInfos;
    }

    public void setCommandInfos(List<CommandInfo> commandInfos) {
        this.commandInfos = commandInfos;
    }

    public CommandPage(List<CommandInfo> commandInfos) {
        this.commandInfos = commandInfos;
    }

    /**
     * Because it is static, entries can be created without a page and grouped into one afterwards.
     */
    public static class CommandInfo {
        protected String commandName, commandDescription;

        public String getCommandName() {
            return commandName;
        }

        public String getCommandDescription() {
            return commandDescription;
        }

        public void setCommandName(String commandName) {
            this.commandName = commandName;
        }

        public void setCommandDescription(String commandDescription) {
            this.commandDescription = commandDescription;
        }

        public CommandInfo(String commandName, String commandDescription) {
            this.commandName = commandName;
            this.commandDescription = commandDescription;
        }
    }
}
