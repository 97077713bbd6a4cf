/*
 * Mutable model for one interactive step tied to a node. It holds the step's start time, display
 * position and type, a question with its answers, optional rules and the NodeActions attached to
 * it. The snake-case JSON keys are mapped through @JsonProperty. Every field has a plain getter
 * and setter that store and return values as given, with no checks.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public class Interaction extends Entity
{
    private static final long serialVersionUID = 4999442430949159587L;

    @JsonProperty("node_id")
    private String nodeId;
    @JsonProperty("display_order")
    private int displayOrder;
    @JsonProperty("start_time")
    private int startTime;
    /**
     * type is a free-form string, and no set of allowed values is enforced here.
     */
    private String type;

    @JsonProperty("interaction_id")
    private String interactionId;
    private String question;
    private List<Answer> answers;
    /**
     * rules is the only field marked Nullable. The other lists and objects carry no nullness
     * promise either way.
     */
    @Nullable
    private List<String> rules;
    private NodeActions nodeActions;

    /**
     * Returns the stored list itself, so callers share it with this instance.
     */
    public List<Answer> getAnswers()
    {
        return answers;
    }
    public int getDisplayOrder()
    {
        return displayOrder;
    }
    public String getInteractionId()
    {
        return interactionId;
    }
    public NodeActions getNodeActions()
    {
        return nodeActions;
    }
    public String getNodeId()
    {
        return nodeId;
    }
    public String getQuestion()
    {
        return question;
    }
    @Nullable
    public List<String> getRules()
    {
        return rules;
    }
    public int getStartTime()
    {
        return startTime;
    }
    public String getType()
    {
        return type;
    }

    /**
     * The setters are annotated to silence unused warnings. They do no validation or copying, and
     * a list passed in is kept by reference.
     */
    @SuppressWarnings("unused")
    public void setAnswers(final List<Answer> answers)
    {
        this.answers = answers;
    }
    @SuppressWarnings("unused")
    public void setDisplayOrder(final int displayOrder)
    {
        this.displayOrder = displayOrder;
    }
    @SuppressWarnings("unused")
    public void setInteractionId(final String interactionId)
    {
        this.interactionId = interactionId;
    }
    @SuppressWarnings("unused")
    public void setNodeActions(final NodeActions nodeActions)
    {
        this.nodeActions = nodeActions;
    }
    @SuppressWarnings("unused")
    public void setNodeId(final String nodeId)
    {
        this.nodeId = nodeId;
    }
    @SuppressWarnings("unused")
    public void setQuestion(final String question)
    {
        this.question = question;
    }
    @SuppressWarnings("unused")
    public void setRules(final List<String> rules)
    {
        this.rules = rules;
    }
    @SuppressWarnings("unused")
    public void setStartTime(final int startTime)
    {
        this.startTime = startTime;
    }
    @SuppressWarnings("unused")
    public void setType(final String type)
    {
        this.type = type;
    }

    /**
     * Prints every field, with string fields in single quotes and answers and node actions printed
     * through their own toString.
     */
    @Override
    public String toString()
    {
        return "Interaction{" +
                "nodeId='" + nodeId + '\'' +
                ", displayOrder=" + displayOrder +
                ", startTime=" + startTime +
                ", type='" + type + '\'' +
                ", interactionId='" + interactionId + '\'' +
                ", question='" + question + '\'' +
                ", answers=" + answers +
                ", rules=" + rules +
                ", nodeActions=" + nodeActions +
                '}';
    }
}
