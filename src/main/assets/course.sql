-- The course database: schema, then a small statistics course. Each statement ends a line with ";".
CREATE TABLE units (_id INTEGER PRIMARY KEY, parent_id INTEGER NOT NULL DEFAULT 0, name TEXT NOT NULL, premium INTEGER NOT NULL DEFAULT 0, position INTEGER NOT NULL DEFAULT 0);
CREATE TABLE lessons (_id INTEGER PRIMARY KEY, unit_id INTEGER NOT NULL, name TEXT NOT NULL, url TEXT NOT NULL, position INTEGER NOT NULL DEFAULT 0);
CREATE TABLE questions (_id INTEGER PRIMARY KEY, unit_id INTEGER NOT NULL, content TEXT NOT NULL);
CREATE TABLE answers (_id INTEGER PRIMARY KEY, question_id INTEGER NOT NULL, content TEXT NOT NULL, correct INTEGER NOT NULL DEFAULT 0);
CREATE TABLE flashcards (_id INTEGER PRIMARY KEY, unit_id INTEGER NOT NULL, name TEXT NOT NULL, content TEXT NOT NULL, saved INTEGER NOT NULL DEFAULT 0);
CREATE TABLE glossary (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, content TEXT NOT NULL);
CREATE TABLE settings (name TEXT PRIMARY KEY, content TEXT);
CREATE TABLE question_answer_records (question_id INTEGER NOT NULL, assessment_id INTEGER NOT NULL, position INTEGER, time INTEGER, state_time INTEGER, time_spent INTEGER, answer_id INTEGER, PRIMARY KEY (question_id, assessment_id));
CREATE TABLE answer_logs (answer_id INTEGER NOT NULL, assessment_id INTEGER NOT NULL, position INTEGER, state INTEGER, PRIMARY KEY (answer_id, assessment_id));
CREATE TABLE lesson_records (lesson_id INTEGER PRIMARY KEY, time_spent INTEGER, progress REAL);

INSERT INTO units (_id, parent_id, name, premium, position) VALUES
 (1, 0, 'Descriptive statistics', 0, 1),
 (2, 0, 'Probability', 0, 2),
 (3, 0, 'Statistical inference', 1, 3);

INSERT INTO lessons (_id, unit_id, name, url, position) VALUES
 (1, 1, 'Measures of centre', 'lessons/measures_of_centre.html', 1),
 (2, 1, 'Measures of spread', 'lessons/measures_of_spread.html', 2),
 (3, 2, 'Events and probability', 'lessons/events_and_probability.html', 1),
 (4, 2, 'Random variables', 'lessons/random_variables.html', 2),
 (5, 3, 'Confidence intervals', 'lessons/confidence_intervals.html', 1),
 (6, 3, 'Hypothesis tests', 'lessons/hypothesis_tests.html', 2);

INSERT INTO questions (_id, unit_id, content) VALUES
 (1, 1, '<p>What is the mean of 2, 4, 6 and 8?</p>'),
 (2, 1, '<p>What is the median of 3, 9, 1, 7 and 5?</p>'),
 (3, 1, '<p>Which measure is least affected by an outlier?</p>'),
 (4, 1, '<p>The variance of a data set is 16. What is its standard deviation?</p>'),
 (5, 2, '<p>A fair die is rolled once. What is the probability of an even number?</p>'),
 (6, 2, '<p>Two fair coins are tossed. What is the probability of two heads?</p>'),
 (7, 2, '<p>If P(A) = 0.3, what is the probability that A does not happen?</p>'),
 (8, 3, '<p>Which change makes a confidence interval narrower?</p>'),
 (9, 3, '<p>A test gives a p-value of 0.01 at a significance level of 0.05. What do you conclude?</p>'),
 (10, 3, '<p>What does a Type I error mean?</p>');

INSERT INTO answers (_id, question_id, content, correct) VALUES
 (1, 1, '4', 0), (2, 1, '5', 1), (3, 1, '6', 0), (4, 1, '20', 0),
 (5, 2, '5', 1), (6, 2, '7', 0), (7, 2, '9', 0),
 (8, 3, 'The mean', 0), (9, 3, 'The median', 1), (10, 3, 'The range', 0),
 (11, 4, '4', 1), (12, 4, '8', 0), (13, 4, '256', 0),
 (14, 5, '1/6', 0), (15, 5, '1/3', 0), (16, 5, '1/2', 1),
 (17, 6, '1/4', 1), (18, 6, '1/2', 0), (19, 6, '3/4', 0),
 (20, 7, '0.3', 0), (21, 7, '0.7', 1), (22, 7, '1.3', 0),
 (23, 8, 'A larger sample', 1), (24, 8, 'A higher confidence level', 0), (25, 8, 'More variable data', 0),
 (26, 9, 'Reject the null hypothesis', 1), (27, 9, 'Accept the null hypothesis as proven', 0), (28, 9, 'The test is invalid', 0), (29, 9, 'Nothing can be concluded', 0),
 (30, 10, 'Rejecting a true null hypothesis', 1), (31, 10, 'Keeping a false null hypothesis', 0), (32, 10, 'Using the wrong test', 0);

INSERT INTO flashcards (_id, unit_id, name, content) VALUES
 (1, 1, 'Mean', 'The sum of the values divided by how many there are.'),
 (2, 1, 'Median', 'The middle value of the sorted data.'),
 (3, 1, 'Range', 'The largest value minus the smallest.'),
 (4, 2, 'Complement rule', 'P(not A) = 1 - P(A).'),
 (5, 2, 'Independent events', 'P(A and B) = P(A) P(B).'),
 (6, 2, 'Expected value', 'The long-run average of a random variable.'),
 (7, 3, 'Confidence interval', 'A range of values that covers the parameter with a stated confidence.'),
 (8, 3, 'Null hypothesis', 'The claim of no effect that a test tries to reject.'),
 (9, 3, 'Significance level', 'The chance of a Type I error that a test allows.');

INSERT INTO glossary (_id, name, content) VALUES
 (1, 'Mean', 'The arithmetic average of a set of values.'),
 (2, 'Median', 'The middle value when the data are sorted.'),
 (3, 'Mode', 'The value that occurs most often.'),
 (4, 'Standard deviation', 'The square root of the variance; a typical distance from the mean.'),
 (5, 'Variance', 'The mean of the squared deviations from the mean.'),
 (6, 'Mean absolute deviation', 'The mean of the absolute distances from the mean.'),
 (7, 'Outlier', 'A value far from the rest of the data.'),
 (8, 'Probability', 'A number from 0 to 1 that measures how likely an event is.'),
 (9, 'Random variable', 'A variable whose value is the outcome of a random process.'),
 (10, 'p-value', 'The probability, under the null hypothesis, of a result at least as extreme as the one observed.'),
 (11, 'Confidence interval', 'A range of plausible values for a parameter.'),
 (12, 'Null hypothesis', 'The statement of no effect or no difference that a test examines.');
