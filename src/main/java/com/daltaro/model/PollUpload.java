/*
 * Carries the fields of a two-answer poll: a name, a question, a description, an expiry time, and
 * a label and a media value for each answer. Jackson maps the answer fields and the expiry from
 * the snake_case keys in their annotations, while name, question and description use their own
 * field names as keys. The getters and setters pass values through unchanged.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class PollUpload extends Entity
{
    private static final long serialVersionUID = -4008478057914207207L;

    /**
     * This field has no annotation, so its JSON key is the property name itself; the same holds
     * for question and description.
     */
    private String name;

    private String question;

    /**
     * There are exactly two answers, each split into a label and a media value under numbered
     * keys; a third answer would need new fields and keys.
     */
    @JsonProperty (value = "answer1_label")
    private String answer1Label;

    @JsonProperty (value = "answer2_label")
    private String answer2Label;

    @JsonProperty (value = "answer1_media")
    private String answer1Media;

    @JsonProperty (value = "answer2_media")
    private String answer2Media;

    private String description;

    @JsonProperty(value="expires_at")
    private Date expiresAt;

    public String getAnswer1Label()
    {
        return answer1Label;
    }

    public String getAnswer1Media()
    {
        return answer1Media;
    }

    public String getAnswer2Label()
    {
        return answer2Label;
    }

    public String getAnswer2Media()
    {
        return answer2Media;
    }

    public String getDescription()
    {
        return description;
    }

    public Date getExpiresAt()
    {
        return expiresAt;
    }

    public String getName()
    {
        return name;
    }

    public String getQuestion()
    {
        return question;
    }

    public void setAnswer1Label(String answer1Label)
    {
        this.answer1Label = answer1Label;
    }

    public void setAnswer1Media(String answer1Media)
    {
        this.answer1Media = answer1Media;
    }

    public void setAnswer2Label(String answer2Label)
    {
        this.answer2Label = answer2Label;
    }

    public void setAnswer2Media(String answer2Media)
    {
        this.answer2Media = answer2Media;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setExpiresAt(Date expiresAt)
    {
        this.expiresAt = expiresAt;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setQuestion(String question)
    {
        this.question = question;
    }

    /**
     * Overrides Object.toString. String fields are quoted, expiresAt is printed unquoted through
     * Date.toString, and null fields print as null.
     */
    public String toString()
    {
        return  "PollUpload{" +
                "name='" + name + '\'' +
                ", question='" + question + '\'' +
                ", answer1Label='" + answer1Label + '\'' +
                ", answer2Label='" + answer2Label + '\'' +
                ", answer1Media='" + answer1Media + '\'' +
                ", answer2Media='" + answer2Media + '\'' +
                ", description='" + description + '\'' +
                ", expiresAt=" + expiresAt +
                '}';
    }
}
