function hello
% Main function of the example deployment project: prints a greeting.
disp('Hello from a deployed application.')
