/*
 * Holds three node ids read from correct_goto_node, incorrect_goto_node and timeout_goto_node, one
 * for each outcome those keys name, with plain accessors.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NodeActions extends Entity
{
    private static final long serialVersionUID = 6591241428291925563L;

    /**
     * Each is a bare string id that this class never resolves to a Node. An absent key leaves it
     * null.
     */
    @JsonProperty ("correct_goto_node")
    private String correctGoToNode;

    @JsonProperty ("incorrect_goto_node")
    private String incorrectGoToNode;

    @JsonProperty ("timeout_goto_node")
    private String timeoutGoToNode;

    public String getCorrectGoToNode()
    {
        return correctGoToNode;
    }

    public String getIncorrectGoToNode()
    {
        return incorrectGoToNode;
    }

    public String getTimeoutGoToNode()
    {
        return timeoutGoToNode;
    }

    public void setCorrectGoToNode(String correctGoToNode)
    {
        this.correctGoToNode = correctGoToNode;
    }

    public void setIncorrectGoToNode(String incorrectGoToNode)
    {
        this.incorrectGoToNode = incorrectGoToNode;
    }

    public void setTimeoutGoToNode(String timeoutGoToNode)
    {
        this.timeoutGoToNode = timeoutGoToNode;
    }

    /**
     * Labels its output Action rather than NodeActions, so the text reads
     * Action{correctGoToNode='...', ...}.
     */
    public String toString()
    {
        return "Action{" +
                "correctGoToNode='" + correctGoToNode + '\'' +
                ", incorrectGoToNode='" + incorrectGoToNode + '\'' +
                ", timeoutGoToNode='" + timeoutGoToNode + '\'' +
                '}';
    }
}
