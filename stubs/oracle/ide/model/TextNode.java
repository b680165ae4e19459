// Stand-in for the host IDE: a text document.
package oracle.ide.model;

public class TextNode extends Node {
}
