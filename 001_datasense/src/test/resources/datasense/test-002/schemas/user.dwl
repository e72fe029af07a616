type Name = String
type User = { name: Name, age: Number }
