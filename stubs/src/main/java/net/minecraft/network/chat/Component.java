// Stand-in for Minecraft's Component: a chat text with its formatting.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;
    private ChatFormatting style;

    private Component(String text) { this.text = text; }

    public static Component m_237113_(String text) { return new Component(text); }

    public Component m_130940_(ChatFormatting format) {
        // Replaces any earlier format here, while Minecraft adds it to the existing style.
        this.style = format;
        return this;
    }

    public String text() { return text; }

    @Override
    public String toString() { return style == null ? text : text + " (" + style.name().toLowerCase() + ")"; }
}
